/*
 * Stand-in for the publisher SDK's blacklist check (outside code that can't be had here):
 * answers 0 for a device without the blacklist mark that ModifiersCheck.setBlackName() leaves,
 * and 1 for a device with it.
 */
package cn.easymobi.blackname;

import android.content.Context;

import com.velsavio.nativeJNI.ModifiersCheck;

public class BlackName {

    public interface onCheckLisener {
        public void onChecked(int iretcode);
    }

    private Context mContext;
    private onCheckLisener mListener;

    public BlackName(Context context, onCheckLisener listener) {
        mContext = context;
        mListener = listener;
    }

    public void Check() {
        boolean marked = mContext.getSharedPreferences(ModifiersCheck.PREFER_FILE, Context.MODE_PRIVATE)
                .getBoolean(ModifiersCheck.KEY_BLACK_NAME, false);
        mListener.onChecked(marked ? 1 : 0);
    }
}
