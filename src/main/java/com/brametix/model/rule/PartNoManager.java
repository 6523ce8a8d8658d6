package com.brametix.model.rule;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;

/**
 * 파일 이름에 적힌 품번(ABC-123)을 찾는다.
 */
public class PartNoManager {

	static final Pattern PART_NO_PTN = Pattern.compile("(?<![A-Za-z])([A-Za-z]{2,10})-([0-9]{2,6})(?![0-9])");

	private static PartNoManager instance = null;

	public static PartNoManager getInstance() {
		if (instance == null) {
			instance = new PartNoManager();
		}
		return instance;
	}

	/**
	 * The part number in the file's name, upper case ("abc-123 x.mp4" gives "ABC-123"); "" when
	 * the name holds none.
	 */
	public String getAdultPartNo(String filePath) {
		Matcher m = PART_NO_PTN.matcher(FilenameUtils.getBaseName(filePath));
		return m.find() ? m.group().toUpperCase() : "";
	}
}
