package util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class PropertiesUtils {
	private static Logger logger = Logger.getLogger(PropertiesUtils.class);

	public static String getValue(String key, String fileName) {
		Properties properties = new Properties();
		try (InputStream in = PropertiesUtils.class.getClassLoader().getResourceAsStream(fileName)) {
			properties.load(in);
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
		return properties.getProperty(key);
	}
}
