/*
 * Turns thumbnails taken from a movie into ImageEntity objects that carry only the image bytes.
 * FaceGenderOperator supplies the frames, and each frame's data is copied into a new entity in the
 * same order.
 */
package com.brametix.javacv.operator;

import com.brametix.entity.ImageEntity;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.javacv.type.FaceDetectType;

import java.util.ArrayList;
import java.util.List;

public class ThumnailOperator {
	
	public List<ImageEntity> getThumbnailList(String movieFilePath,int cnt,int width,int height){
		List<ImageEntity> list = new ArrayList<ImageEntity>();
		
		FaceGenderOperator op = new FaceGenderOperator();
		// FaceDetectType.None is passed through to getThumbImage along with the path, count and
		// size.
		List<TimelineEntity>timelineList=op.getThumbImage(FaceDetectType.None, movieFilePath, cnt, width, height);
		
		for (TimelineEntity entity : timelineList) {
			ImageEntity tEntity = new ImageEntity();
			tEntity.setImageData(entity.getImageData());
			list.add(tEntity);
		}
		
		
		return list;
	}
}
