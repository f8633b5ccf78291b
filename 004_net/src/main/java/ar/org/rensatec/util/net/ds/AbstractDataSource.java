package ar.org.rensatec.util.net.ds;

/**
 * <p>Title: AbstractDataSource</p>
 * <p>Description: Base de los Data Sources; guarda su nombre original.</p>
 *
 */
public abstract class AbstractDataSource implements IDataSource {

	private String name;

	/**
	 * Null until setName is called; the value is stored without checks.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
