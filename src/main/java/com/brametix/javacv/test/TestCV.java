/*
 * Benchmarks thumbnail extraction across several local movie files in parallel. Each path becomes
 * a task on a four-thread pool, and all tasks share one FaceGenderOperator. Each task asks it for
 * a single 224 by 224 thumbnail without face detection, then prints the first entry and the task's
 * elapsed milliseconds.
 */
package com.brametix.javacv.test;

import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.javacv.operator.FaceGenderOperator;
import com.brametix.javacv.type.FaceDetectType;
import com.brametix.util.benchmark.BenchmarkTimer;
import com.brametix.util.thread.ThreadUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class TestCV {
	public TestCV() {}
	public static void main(String[] args) {

		List<String> pathList = new LinkedList<>();
		pathList.add("E:\\[Movie]\\[중국영화]\\007 북경특급 2.Forbidden.City.Cop.1996.BluRay.1080p.x265.10bit.2Audio.MNHD-PAGEHD.mkv");
		pathList.add("E:\\[Movie]\\[중국영화]\\007 북경특급.From.Beijing.with.Love.1994.BluRay.1080p.x265.10bit.2Audio.MNHD-PAGEHD.mkv");
		pathList.add("E:\\[Movie]\\[중국영화]\\Chang.Jiang.Qi.Hao.2008.1080p.BluRay.x265.10bit.DTS.3Audio-10017@BBQDDQ.COM.mkv");
		pathList.add("E:\\[Movie]\\[중국영화]\\Kung.Fu.Hustle.2004.BluRay.1080p.x265.10bit.2Audio.MNHD-PAGEHD.mkv");
		pathList.add("E:\\[Movie]\\[중국영화]\\구풍지마관.Hail.the.Judge.1994.mkv");
		pathList.add("E:\\[Movie]\\[중국영화]\\귀경출사.Look.Out.Officer.1990.BluRay.1080p.x265.10bit.2Audio.MNHD-PAGEHD.mkv");
		pathList.add("E:\\[Movie]\\[중국영화]\\심사관.Justice.My.Foot.1992.mkv");
		pathList.add("E:\\[Movie]\\[중국영화]\\유아독존.An.Eye.For.An.Eye.1990.HKG.BluRay.1080p.HEVC.10bit.2Audio.MiniFHD-NewHD.mkv");
		
		ExecutorService executor = ThreadUtil.createThreadExecutor(4);
		FaceGenderOperator op = new FaceGenderOperator();
	
		long total=0;
		for (String filePath : pathList) {
			
			// The loop variable is effectively final in each iteration, so each lambda captures
			// its own path.
			executor.execute(() -> {
				BenchmarkTimer bm = new BenchmarkTimer();
				bm.start();
								
				List<TimelineEntity> list = op.getThumbImage(FaceDetectType.None, filePath, 1, 224, 224);
				if (!list.isEmpty()) { System.out.println(list.get(0).toString()); }				

				bm.stop();
				System.out.println(bm.getMilliseconds()+"ms");								
			});
		}
        
        // This runs right after the tasks are submitted, before they finish; shutdown only refuses
        // new work, so queued tasks still complete while main returns.
        System.out.println("total : "+total);
        executor.shutdown();
        
	}
	
}
