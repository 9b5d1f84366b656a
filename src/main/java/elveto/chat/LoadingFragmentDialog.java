/*
 * A progress dialog shown while the customer-service connection starts. Touching outside cannot
 * close it, and dismiss always takes the path that tolerates state loss.
 */
package elveto.chat;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 客服连接中的等待框
 */
public class LoadingFragmentDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage("正在连接客服...");
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /** 初始化结果可能在show刚提交后、或界面已保存状态时回来 */
    @Override
    public void dismiss() {
        // This avoids the exception that a plain dismiss throws after the host has saved its
        // state.
        dismissAllowingStateLoss();
    }
}
