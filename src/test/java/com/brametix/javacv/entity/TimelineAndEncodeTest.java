/*
 * Pins by assertion the parsing and defaults of Mp4EncodeEntity, the AudioChannelType lists,
 * TimelineEntity's time strings, display name, ordering and equality, and the TimelineGroupingType
 * icons.
 */
package com.brametix.javacv.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.brametix.javacv.encode.entity.Mp4EncodeEntity;
import com.brametix.javacv.encode.type.AudioChannelType;
import com.brametix.javacv.type.TimelineGroupingType;
import com.brametix.model.type.MediaType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.junit.jupiter.api.Test;

class TimelineAndEncodeTest {

	@Test
	void mp4ScreenSizeAndFrameRateRules() {
		Mp4EncodeEntity entity = new Mp4EncodeEntity();
		// An upper-case X separator is expected to parse to 1280 by 720.
		entity.setScreenSize("1280X720");
		assertEquals(1280, entity.getWidth());
		assertEquals(720, entity.getHeight());
		// Text that is not a size is kept as the screen size, while the width keeps its earlier
		// 1280.
		entity.setScreenSize("원본 유지");
		assertEquals("원본 유지", entity.getScreenSize());
		assertEquals(1280, entity.getWidth());
		// A zero frame rate is expected to read back as 30.
		entity.setFrameRate(0);
		assertEquals(30, entity.getFrameRate());
		entity.setFrameRate(24);
		assertEquals(24, entity.getFrameRate());
	}

	@Test
	void audioChannelLists() {
		assertEquals(Arrays.asList(AudioChannelType.Mono, AudioChannelType.Stereo), AudioChannelType.getMp3Type());
		assertEquals(4, AudioChannelType.getAACType().size());
		assertEquals(8, AudioChannelType.getAACType().get(3).getChannel());
	}

	/**
	 * Builds an entity from media id, path and start time, the three values that ordering and
	 * equality depend on.
	 */
	static TimelineEntity timeline(String mediaId, String filePath, long timeMs) {
		TimelineEntity entity = new TimelineEntity();
		entity.setMediaId(mediaId);
		entity.setFilePath(filePath);
		entity.setTimeMs(timeMs);
		return entity;
	}

	@Test
	void timeAndDurationStrings() {
		TimelineEntity entity = timeline("m1", "/v/a.mp4", 10000);
		// The end is 10000 + 7507 * 1000 = 7517000 ms, so the duration is 7507 s: 2 h 5 min 7 s,
		// or 125 min 7 s.
		entity.setTimeMsEnd(10000 + (2 * 3600 + 5 * 60 + 7) * 1000L);
		assertEquals("00:00:10", entity.getTimeStr());
		assertEquals("02:05:07", entity.getDurationStr());
		assertEquals("125:07", entity.getDurationMinStr());
		assertEquals(125, entity.getDurationMin());
		// A negative end is expected to give a zero duration rather than a negative one.
		entity.setTimeMsEnd(-1);
		assertEquals("00:00:00", entity.getDurationStr());

		TimelineEntity byFrame = new TimelineEntity();
		byFrame.setFps(30);
		// 900 frames at 30 fps gives 30000 ms, and 900 of 3600 frames is 25 percent.
		byFrame.setThumbFrame(900);
		byFrame.setTotalFrame(3600);
		assertEquals(30000, byFrame.getTimeMs());
		assertEquals(25f, byFrame.getPercentPos());
	}

	@Test
	void displayNameFromLabelPartNoOrFileName() {
		// 65000 ms shows as [00:01:05], and the '*' in the base name becomes a space.
		TimelineEntity entity = timeline("m1", "/v/abc-123 my*clip.mp4", 65000);
		assertEquals("[00:01:05] abc-123 my clip", entity.getDisplayName());
		// The Adult media type is expected to show only the upper-cased part number.
		entity.setMediaType(MediaType.Adult.name());
		assertEquals("[00:01:05] ABC-123", entity.getDisplayName());
		// With no part number in the name, the display falls back to the base name.
		entity.setFilePath("/v/holiday.mp4");
		assertEquals("[00:01:05] holiday", entity.getDisplayName());
		// A label wins over the file name and has its '*' replaced in the same way.
		entity.setLabel("best*part");
		assertEquals("[00:01:05] best part", entity.getDisplayName());
	}

	@Test
	void orderingAndEquality() {
		TimelineEntity a = timeline("m1", "/v/a.mp4", 2000);
		TimelineEntity b = timeline("m1", "/v/a.mp4", 1000);
		TimelineEntity c = timeline("m2", "/v/0.mp4", 5000);
		List<TimelineEntity> list = new ArrayList<>(Arrays.asList(a, b, c));
		Collections.sort(list);
		// c comes first despite its later time and larger media id, which fits ordering by path
		// and then by time.
		assertEquals(Arrays.asList(c, b, a), list);

		TimelineEntity sameKey = timeline("m1", "/v/other.mp4", 2000);
		// Equal media id and time make entities equal even with different paths, while compareTo
		// ignores the media id, so equals and compareTo use different keys.
		assertEquals(a, sameKey);
		assertEquals(a.hashCode(), sameKey.hashCode());
		assertNotEquals(a, timeline("m9", "/v/a.mp4", 2000));
		assertEquals(0, a.compareTo(timeline("m9", "/v/a.mp4", 2000)));

		a.setTimelineType("nothing");
		// An unknown timeline type string is expected not to count as the user type.
		assertFalse(a.isUserType());
		a.setUserType(true);
		assertEquals(2, a.getMyRate());
	}

	@Test
	void groupingIcons() {
		Image folder = TimelineGroupingType.Folder.getImage();
		assertNotNull(folder);
		// The Folder icon is cached: the second call returns the same Image, while Codec and None
		// have no icon.
		assertSame(folder, TimelineGroupingType.Folder.getImage());
		assertNotNull(TimelineGroupingType.FileName.getImage());
		assertNull(TimelineGroupingType.Codec.getImage());
		assertNull(TimelineGroupingType.None.getImage());
	}
}
