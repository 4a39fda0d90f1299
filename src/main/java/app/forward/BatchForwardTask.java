/*
 * Runs on a worker thread once the batch dialog's start button is pressed, and chooses how to
 * forward. Modes 1 and 2 on UI type 4 forward channels video; otherwise it forwards the range read
 * through the listener's parent.
 */
package app.forward;

import static app.forward.ForwardHelper.*;

 class BatchForwardTask implements Runnable {
    private final BatchStartListener parent;

    BatchForwardTask(BatchStartListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (getTranMode() == 1) {
            if (getUiType() == 4) {
                accessService.forwardChannelsVideo();
                return;
            }
        } else if (getTranMode() == 2) {
            if (getUiType() == 4) {
                accessService.forwardChannelsVideo();
                return;
            }
			// In mode 2 with saved index 1, it shows a notice that edit mode cannot be used while
			// both WeChat accounts forward, cancels the forward and restores the floating view.
			if(getSavedIndex()==1) {
				showMessage("提示", "两个微信都转发，不能选择编辑模式！");
				accessService.cancelForward();
				updateFloatingView(true);
				return;
			}
        }
        accessService.forwardRange(parent.parent.startIndex, parent.parent.count);
    }
}
