/*
 * Describes one marked point or span in a media file: start and optional end times, end image
 * bytes, gender flags, a label, a rating and file metadata. Its identity is the docId, built from
 * mediaId and the start milliseconds, and equals and hashCode use it. When unset, the start time
 * is derived from thumbFrame and fps on first read and then cached. Set those two fields before
 * reading the time, including through getDocId, hashCode or toString.
 */
package com.brametix.javacv.entity;

import com.brametix.entity.ImageEntity;
import com.brametix.javacv.type.TimelineType;
import com.brametix.model.rule.PartNoManager;
import com.brametix.model.type.MediaType;
import com.brametix.util.Utils;

import java.util.Objects;

import org.apache.commons.io.FilenameUtils;

/**
 * 성별 추출 이미지 정보
 * 
 */
public class TimelineEntity extends ImageEntity implements Comparable<TimelineEntity> {
	
	/**
	 * timeline 데이터 버전
	 */
	public final static long VERSION = 20230103;
	/**
	 * Defaults to Auto. isUserType and setUserType present this field as a boolean in which any
	 * non-User value counts as false.
	 */
	TimelineType timelineType = TimelineType.Auto;
	
	public boolean isUserType() {
		if(getTimelineType() == TimelineType.User) {
			return true;
		} else {
			return false;
		}
	}
	
	public void setUserType(boolean userType) {
		if(userType) {
			timelineType = TimelineType.User;
		} else {
			timelineType = TimelineType.Auto;
		}
	}
	
	/**
	 * Joins mediaId and the start time, for example "m1_65000". Calling it may compute and cache
	 * timeMs.
	 */
	public String getDocId() {
		return mediaId + "_"+getTimeMs();
	}
	
	public TimelineType getTimelineType() {
		return timelineType;
	}
	public void setTimelineType(TimelineType timelineType) {
		this.timelineType = timelineType;
	}
	/**
	 * Any name that valueOf rejects, null included, falls back to Auto instead of throwing.
	 */
	public void setTimelineType(String timelineTypeStr) {
		try {
			this.timelineType = TimelineType.valueOf(timelineTypeStr);
		}catch (Exception e) {
			this.timelineType = TimelineType.Auto;
		}
	}

	/**
	 * 미디어 구분아이디
	 */
	String mediaId = "";	
	public String getMediaId() {
		return mediaId;
	}
	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}
	
	/**
	 * 미디어 구분자 Entitytype
	 */
	String mediaType = "";	
	public String getMediaType() {
		return mediaType;
	}
	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}
	
	/**
	 * 미디어 그룹
	 */
	String groupName = "";	
	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 *  millisecond 로 저장
	 */
	long timeMs = -1;
	
	double fps = 0;
	long totalFrame = 0;
	long thumbFrame = 0;
	int thumbSeq = 1;
	
	public long getTimeMs() {
		// A positive stored value is returned unchanged. Otherwise the time is derived and written
		// back; for example, thumbFrame 900 at fps 30 gives round(30.0 * 1000) = 30000. A result
		// of 0, as when both inputs are 0, is recomputed on every call.
		if(timeMs > 0)  return timeMs;
		
		// 미설정 시 thumbFrame 과 fps 로 계산
		timeMs = Math.round((thumbFrame / fps) * 1000);
		return timeMs;
	}
	public void setTimeMs(long timeMs) {
		this.timeMs = timeMs;
	}
	
	/**
	 * End time in milliseconds. The value -1 means unset, and unlike timeMs it is never derived.
	 */
	long timeMsEnd = -1;
	public long getTimeMsEnd() {
		return timeMsEnd;
	}
	public void setTimeMsEnd(long timeMsEnd) {
		this.timeMsEnd = timeMsEnd;
	}
	
	public double getFps() {
		return fps;
	}
	public void setFps(double fps) {
		this.fps = fps;
	}
	
	public long getTotalFrame() {
		return totalFrame;
	}
	public void setTotalFrame(long totalFrame) {
		this.totalFrame = totalFrame;
	}
	
	public long getThumbFrame() {
		return thumbFrame;
	}
	public void setThumbFrame(long thumbFrame) {
		this.thumbFrame = thumbFrame;
	}
	
	public int getThumbSeq() {
		return thumbSeq;
	}
	public void setThumbSeq(int thumbSeq) {
		this.thumbSeq = thumbSeq;
	}
	
	public String getTimeStr() {
		return _getTimeStr(getTimeMs());
	}
	
	public String getTimeEndStr() {
		return _getTimeStr(getTimeMsEnd());
	}
	
	/**
	 * Formats milliseconds as zero-padded hours:minutes:seconds and drops any fraction of a
	 * second, so 3723500 ms gives "01:02:03". An unset end of -1 also truncates to "00:00:00".
	 */
	private String _getTimeStr(long _timeMs) {
		if(_timeMs == 0) return "00:00:00";
		
		long totalSec = _timeMs / 1000L; 
		
		long h = totalSec / 3600;
		long m = (totalSec % 3600) / 60;
		long s = (totalSec % 3600) % 60;
		
		return String.format("%02d:%02d:%02d", h,m,s);
	}
	
	public String getDurationStr() {
		// A start or end below 1 ms counts as unset. The check reads the field directly, so a
		// start that getTimeMs has not yet derived also yields zero.
		if(timeMs < 1 || timeMsEnd < 1) return "00:00:00";
		
		
		// For example, timeMs 30000 and timeMsEnd 95000 give 65 s, shown as "00:01:05".
		long duration = timeMsEnd - timeMs;
		
		long totalSec = duration / 1000L; 
		
		long h = totalSec / 3600;
		long m = (totalSec % 3600) / 60;
		long s = (totalSec % 3600) % 60;
		
		return String.format("%02d:%02d:%02d", h,m,s);
	}

	public String getDurationMinStr() {
		if(timeMs < 1 || timeMsEnd < 1) return "00:00:00";
		
		
		long duration = timeMsEnd - timeMs;
		
		long totalSec = duration / 1000L; 
		
		long h = totalSec / 3600;
		long m = (totalSec % 3600) / 60;
		long s = (totalSec % 3600) % 60;
		
		// Hours fold into minutes; 3725 s gives h 1 and m 2, then m 62 and "62:05".
		m = m + (h * 60);
		
		// Past 99 minutes the field widens to three digits, as in "125:00". %03d only sets a
		// minimum width, so longer spans print in full.
		if(m > 99) {
			return String.format("%03d:%02d", m,s);
		} else {
			return String.format("%02d:%02d", m,s);
		}
	}

	/**
	 * Whole minutes of the span with the seconds dropped, so 3725 s gives 60 + 2 = 62. It returns
	 * 0 when either time field is below 1.
	 */
	public int getDurationMin() {
		if(timeMs < 1 || timeMsEnd < 1) return 0;
		
		long duration = timeMsEnd - timeMs;
		
		long totalSec = duration / 1000L; 
		
		long h = totalSec / 3600;
		long m = (totalSec % 3600) / 60;
		
		return (int)((h * 60) + m);
	}
	
	byte[] imageDataEnd = null;
	public byte[] getImageDataEnd() {
		return imageDataEnd;
	}
	public void setImageDataEnd(byte[] imageDataEnd) {
		this.imageDataEnd = imageDataEnd;
	}
	
	boolean hasMale = false;
	boolean hasFemale = false;
	
	public boolean hasMale() {
		return hasMale;
	}
	public void setHasMale(boolean hasMale) {
		this.hasMale = hasMale;
	}
	
	public boolean hasFemale() {
		return hasFemale;
	}
	public void setHasFemale(boolean hasFemale) {
		this.hasFemale = hasFemale;
	}
	
	
	/**
	 * timeline 별 라벨
	 */
	String label = "";
	
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	
	public String getFileName() {
		if(Utils.isNotEmpty(filePath)) {
			return FilenameUtils.getBaseName(filePath);
		} else {
			return "";
		}
	}

	/**
	 * Passes the full file path to the PartNoManager singleton. An empty path skips the lookup and
	 * returns "".
	 */
	public String getPartNo() {
		if(Utils.isNotEmpty(filePath)) 
			return PartNoManager.getInstance().getAdultPartNo(filePath);
		else 
			return "";
	}
	
	/**
	 * timeline 등록 날짜
	 */
	long createDate = System.currentTimeMillis();
	public long getCreateDate() {
		return createDate;
	}
	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}
	
	int myRate = 0;
	public int getMyRate() {
		// A User timeline with no stored rating reports 2. The field itself stays 0, so toString
		// still prints 0.
		if(myRate == 0 && getTimelineType() == TimelineType.User) {
			return 2;
		}
		return myRate;
	}
	public void setMyRate(int myRate) {
		this.myRate = myRate;
	}
	
	/**
	 * timeline 버전
	 */
	long version = -1;
		
	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	/**
	 * 퍼센트 위치
	 */
	public float getPercentPos() {
		// Thumbnail frame as a percentage of the total, so frame 450 of 1800 gives 25.0. A zero on
		// either side returns 0, which avoids dividing by zero.
		if(thumbFrame == 0 ||totalFrame == 0) return 0;
		
		return ((float)thumbFrame / (float)totalFrame) * 100;
	}
	
	/**
	 * 동영상 표시 이름
	 */
	public String getDisplayName() {
		// A label takes priority, as in "[00:01:05] Intro". Without a label, the time is followed
		// by the detail name when that name is non-empty.
		String displayName = "";
		if(Utils.isNotEmpty(label)) {
			displayName = "[" + getTimeStr()+"] " + label; 
		} else {
			displayName = "[" + getTimeStr() + "]"; 
			
			String detailName = getDisplayDetailName();
			if(Utils.isNotEmpty(detailName)) {
				displayName += " " + detailName.toString();  
			}
		}
		
		// Every asterisk in the assembled text becomes a space, whether it came from the label or
		// the file name.
		displayName = displayName.replace("*", " ");
		return displayName;
	}
	
	/**
	 * Adult media prefers a non-empty part number and falls back to the file's base name. All
	 * other media use the base name. Both values are computed first, so the part-number lookup
	 * always runs.
	 */
	private String getDisplayDetailName()  {
		String displayBaseName = "";
		
		String partNo = getPartNo();
		String fileName = getFileName();

		if(MediaType.Adult.name().equals(mediaType)) {
			if(Utils.isNotEmpty(partNo)) {
				displayBaseName = partNo;
			} else {
				displayBaseName = fileName;
			}
		} else {
			displayBaseName = fileName;
		}
		
		return displayBaseName;
	}
	
	boolean endPlay = false;
	
	public boolean isEndPlay() {
		return endPlay;
	}
	public void setEndPlay(boolean endPlay) {
		this.endPlay = endPlay;
	}
	
	@Override
	public int compareTo(TimelineEntity o) {
		if (getFilePath().compareTo(o.getFilePath()) > 0) {
	         return 1;
	       }
	       else if (getFilePath().compareTo(o.getFilePath()) < 0) {
	         return -1;
	       }
		else if (getTimeMs() > o.getTimeMs()) {
	         return 1;
	       }
	       else if (getTimeMs() < o.getTimeMs()) {
	         return -1;
	       }
	       return 0;
	}

	@Override
	public boolean equals(Object obj) {
		if(obj == this) return true;
		if(!(obj instanceof TimelineEntity)) {
			return false;
		}
		
		TimelineEntity other = (TimelineEntity)obj;
		// Entities are equal when their docIds match, meaning the same mediaId and start time,
		// whatever their file, label or images.
		if(getDocId().equals(other.getDocId())) {
			return true;
		}
		return false;
	}

	@Override
    public int hashCode() {
        return Objects.hash(getDocId());
    }
	
	@Override
	public String toString() {
		return "TimelineEntity [timelineType=" + timelineType
				+ ", docId=" + getDocId()
				+ ", mediaId=" + mediaId
				+ ", mediaType=" + mediaType
				+ ", timeMs=" + timeMs
				+ ", fps=" + fps
				+ ", totalFrame=" + totalFrame
				+ ", thumbFrame=" + thumbFrame
				+ ", thumbSeq=" + thumbSeq
				+ ", hasMale=" + hasMale
				+ ", hasFemale=" + hasFemale
				+ ", timeStr=" + getTimeStr()
				+ ", label=" + label
				+ ", fileName=" + getFileName() + ", partNo=" + getPartNo()
				+ ", createDate=" + createDate + ", myRate=" + myRate + ", version=" + version + "]";
	}

	/**
	 * Path of the source media file, read by getFileName, getFileExt, getDirPath, getPartNo and
	 * compareTo.
	 */
	String filePath = "";
	
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	String metaAudioCodec = "";
	public String getMetaAudioCodec() {
		return metaAudioCodec;
	}
	public void setMetaAudioCodec(String metaAudioCodec) {
		this.metaAudioCodec = metaAudioCodec;
	}
	
	String metaVideoCodec = "";
	public String getMetaVideoCodec() {
		return metaVideoCodec;
	}
	public void setMetaVideoCodec(String metaVideoCodec) {
		this.metaVideoCodec = metaVideoCodec;
	}

	String metaScreenSize = "";
	public String getMetaScreenSize() {
		return metaScreenSize;
	}
	public void setMetaScreenSize(String metaScreenSize) {
		this.metaScreenSize = metaScreenSize;
	}
	
	long videoLengthFile = 0;
	
	
	public long getVideoLengthFile() {
		return videoLengthFile;
	}
	public void setVideoLengthFile(long videoLengthFile) {
		this.videoLengthFile = videoLengthFile;
	}
	
	long bitRate = 0;
	
	public long getBitRate() {
		return bitRate;
	}
	public void setBitRate(long bitRate) {
		this.bitRate = bitRate;
	}
	
	int frameRate = 0;
	
	public int getFrameRate() {
		return frameRate;
	}
	public void setFrameRate(int frameRate) {
		this.frameRate = frameRate;
	}
	
	/**
	 * Joins the video codec, audio codec and screen size with commas and keeps empty parts, so an
	 * entity with none of them set gives ",,".
	 */
	public String getCodecInfo() {
		return metaVideoCodec + "," + metaAudioCodec + "," + metaScreenSize;
	}
	
	public String getFileExt() {
		return FilenameUtils.getExtension(filePath); 
	}
	
	public String getDirPath() {
		return FilenameUtils.getFullPathNoEndSeparator(filePath); 
	}
}
