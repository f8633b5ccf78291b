/*
 * Stand-in for EProperties (net.jmatrix.eproperties), which no registry here serves: only the
 * members that datasource.Config calls. Settings may refer to others as ${name}; list() resolves
 * those references.
 */
package net.jmatrix.eproperties;

import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EProperties {

	private static final Pattern REFERENCE = Pattern.compile("\\$\\{([^}]+)\\}");

	private final Map<String, String> values = new TreeMap<String, String>();

	public void addAll(Properties properties) {
		for (String key : properties.stringPropertyNames()) {
			values.put(key, properties.getProperty(key));
		}
	}

	/**
	 * One key=value line per setting, with ${name} references resolved.
	 */
	public String list() {
		StringBuilder sb = new StringBuilder();
		for (String key : values.keySet()) {
			sb.append(key).append('=').append(resolve(values.get(key), 0)).append('\n');
		}
		return sb.toString();
	}

	private String resolve(String value, int depth) {
		Matcher m = REFERENCE.matcher(value);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String ref = values.get(m.group(1));
			// An unknown name, or a chain too deep to be anything but a cycle, stays as written.
			String replacement = (ref == null || depth > 32) ? m.group() : resolve(ref, depth + 1);
			m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
