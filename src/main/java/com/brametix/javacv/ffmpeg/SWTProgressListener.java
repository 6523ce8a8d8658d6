/*
 * Adapts the ffmpeg wrapper's one-argument progress callback to a two-argument form that also
 * receives a progress monitor. A NullProgressMonitor replaces a null monitor, so subclasses never
 * get null.
 */
package com.brametix.javacv.ffmpeg;

import net.bramp.ffmpeg.progress.Progress;
import net.bramp.ffmpeg.progress.ProgressListener;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public abstract class SWTProgressListener implements ProgressListener {

	IProgressMonitor monitor;

	public SWTProgressListener(IProgressMonitor monitor) {
		if (monitor == null)
			monitor = new NullProgressMonitor();
		this.monitor = monitor;
	}

	public void progress(Progress progress) {
		this.progress(progress, this.monitor);
	}

	public abstract void progress(Progress progress, IProgressMonitor monitor);
}
