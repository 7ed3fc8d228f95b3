/*
 * Tracks whether a device is plugged into the headset jack by listening for headset-plug and
 * audio-becoming-noisy broadcasts. setListener registers the receiver on the given context, after
 * unregistering any earlier one, and CancelListener removes it. An unplug or noisy event calls
 * Stop, clears isRunning and isPlugin, and reports POSPlug false through setEvent; a plug reports
 * true. Events fire only when isPlugin changes, so repeated broadcasts of the same state are
 * ignored.
 */
package zenmeza.qpos.PosAudio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import zenmeza.qpos.Controller.Event;
import zenmeza.qpos.Controller.POS;
import zenmeza.qpos.Record.L;

public class POSAudio extends POS {
	
	protected volatile boolean isPlugin=false;
	private Context mContext;
	private final BroadcastReceiver mHeadsetListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
				if(isPlugin){
					Stop();
					isRunning=false;
					isPlugin=false;
					setEvent(POSPlug, isPlugin);
				}
			}else if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				// The state extra is 0 for unplugged and 1 for plugged. A broadcast without it is
				// ignored.
				if(intent.hasExtra("state")){
					if (intent.getIntExtra("state", 0) == 0) {//拔 off
						if(isPlugin){
							Stop();
							isRunning=false;
							isPlugin=false;
							setEvent(POSPlug, isPlugin);
						}
					}
					else if (intent.getIntExtra("state", 0) == 1) {//插入
						if(!isPlugin){
							isPlugin=true;
							setEvent(POSPlug, isPlugin);
						}
					}
				}
			}
		}
	};
	@Override
	public void CancelListener() {
		//移除监听广播
		if( mContext!=null)
			try {
				mContext.unregisterReceiver(mHeadsetListener);
			} catch (Exception e) {
				L.e("音频注销广播异常！");
			}
		mContext =null;
		super.CancelListener();
	}

	@Override
	public boolean setListener( Context context, Event event) {
		super.setListener(context,
				event);
		
		if (context != null) {
				if(this.mContext!=null)
					try {
						this.mContext.unregisterReceiver(mHeadsetListener);
					} catch (Exception e) {
						L.e("音频注销广播崩溃");
					}
				this.mContext = context;
				try{
				IntentFilter filter = new IntentFilter();
				filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
				filter.addAction(Intent.ACTION_HEADSET_PLUG);
               filter.setPriority(1000);
				// Headset-plug is a sticky broadcast, so registering delivers the current jack
				// state at once.
				context.registerReceiver(mHeadsetListener, filter);
				}catch (Exception e){
					L.e("音频注册广播异常！");
					return false;
				}
				return true;
		} else {
			return false;
		}
	}

}
