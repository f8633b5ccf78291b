package main;

/**
 * Result of one import: return code, total and imported detail records, and a message when the
 * process ended early.
 */
public class ProcessResult {

	private int returnCode;
	private int totalRecords;
	private int importedRecords;
	private String message;

	/**
	 * Counts start at zero and the message at null. A null code throws on unboxing.
	 */
	public ProcessResult(Integer returnCode) {
		this.returnCode = returnCode.intValue();
	}

	/**
	 * A failed result (code 99) carrying the reason.
	 */
	public ProcessResult(String message) {
		// Code 99 is also what a rejected file returns. Both counts stay zero.
		this(Integer.valueOf(99));
		this.message = message;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public int getTotalRecords() {
		return totalRecords;
	}

	public void setTotalRecords(int totalRecords) {
		this.totalRecords = totalRecords;
	}

	public int getImportedRecords() {
		return importedRecords;
	}

	public void setImportedRecords(int importedRecords) {
		this.importedRecords = importedRecords;
	}

	public String getMessage() {
		return message;
	}
}
