/*
 * A stream metadata listener tied to one AudioItem. It passes successful Shoutcast info to the
 * activity and, for two error reasons, keeps the returned HTML on the activity.
 */
package com.ixlerel.dev291430.app1199512;

final class AudioplayerActivity$16 implements StreamMetadataReceiver.Listener {
	final AudioplayerActivity this$0;
	final AudioItem val$item;
	
	AudioplayerActivity$16(AudioplayerActivity this$0, AudioItem val$item) {
		this.this$0 = this$0;
		this.val$item = val$item;
	}

	@Override
	public final void onReceiveStreamMetadataFailed(String lastBadHtml,
			int errorReason) {
		// Any other reason is ignored, and the activity's lastBadHtml stays unchanged.
		switch (errorReason) {
			case -3 :
			case -1 :
				this$0.lastBadHtml = lastBadHtml;
				break;
		}
	}

	@Override
	public final void onReceiveStreamMetadataSuccess(ShoutcastInfo info) {
		this$0.onShoutcastInfoReceived(val$item, info);
	}
	
}
