/*
 * Capture device contract: show it, query recording, release it.
 */
package cn.com.lanreno.module.capture;

public interface HCapturer {

	public void release();

	public boolean isRecording();

	public void show();

}
