/*
 * Reads settings by key from properties files on the classpath. Each file is loaded on its first
 * request and then cached. A missing key returns null, and a file that fails to load is cached
 * empty.
 */
package util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class PropertiesUtils {
	private static Logger logger = Logger.getLogger(PropertiesUtils.class);
	// each file is read from the classpath once
	private static final Map<String, Properties> files = new ConcurrentHashMap<>();

	public static String getValue(String key, String fileName) {
		// computeIfAbsent makes concurrent first requests for one file load it only once.
		return files.computeIfAbsent(fileName, PropertiesUtils::load).getProperty(key);
	}

	private static Properties load(String fileName) {
		Properties properties = new Properties();
		try (InputStream in = PropertiesUtils.class.getClassLoader().getResourceAsStream(fileName)) {
			properties.load(in);
		} catch (IOException e) {
			// The empty Properties is still returned and cached, so later lookups return null.
			logger.error(e.getMessage());
		}
		return properties;
	}
}
