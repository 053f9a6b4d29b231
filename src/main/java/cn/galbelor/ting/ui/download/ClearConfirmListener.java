/*
 * Dialog callback for the clear-all prompt: on a positive result it asks the fragment's download
 * queue to removeAll.
 */
package cn.galbelor.ting.ui.download;

import cn.cydevex.ui.widget.SDAlertDlg;

class ClearConfirmListener implements SDAlertDlg.ResultListener {
    final DownloadingFragment fragment;

    ClearConfirmListener(DownloadingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(boolean ok) {
        if (ok) {
            fragment.downloadManager.removeAll();
        }
    }
}
