package com.brametix.ext;

import com.brametix.config.AppDirConfig;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds and downloads the model files of ExtModelDefine into AppDirConfig's model folder. The
 * module server's address is the system property brametix.module.url (a folder URL, http: or
 * file:), by default the stubs/modules folder under the working directory.
 */
public class ExtModuleManager {

	private static final Logger logger = LoggerFactory.getLogger(ExtModuleManager.class);

	public static final String MODULE_URL_PROPERTY = "brametix.module.url";

	/**
	 * null when no ExtModelDefine names the file.
	 */
	public static ExtModuleEntity getModule(String fileName) {
		for (ExtModelDefine define : ExtModelDefine.values()) {
			if (fileName != null && (fileName.equals(define.getProtoFileName()) || fileName.equals(define.getModelFileName()))) {
				try {
					String baseUrl = System.getProperty(MODULE_URL_PROPERTY, new File("stubs/modules").toURI().toString());
					if (!baseUrl.endsWith("/")) baseUrl += "/";
					return new ExtModuleEntity(new URL(new URL(baseUrl), fileName));
				} catch (IOException e) {
					logger.error("module url error : " + e.getMessage());
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * The module's place in the model folder, whether or not it is there yet; null for an unknown
	 * module.
	 */
	public static File getModuleFile(String fileName) {
		if (getModule(fileName) == null) return null;
		return new File(AppDirConfig.getInstance().getModelDirPath(), fileName);
	}

	/**
	 * Downloads the module into the model folder; false when it is unknown or the download fails.
	 */
	public static boolean downloadModule(String fileName) {
		ExtModuleEntity module = getModule(fileName);
		if (module == null) return false;
		File moduleFile = getModuleFile(fileName);
		File partFile = new File(moduleFile.getPath() + ".part");
		try {
			FileUtils.copyURLToFile(module.getUrl(), partFile, 10_000, 60_000);
			Files.move(partFile.toPath(), moduleFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			logger.error("download error : " + module.getUrl() + " - " + e.getMessage());
			partFile.delete();
			return false;
		}
	}
}
