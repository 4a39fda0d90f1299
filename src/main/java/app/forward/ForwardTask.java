/*
 * Forwards in single mode on a worker thread once the user presses start. It reads the start index
 * and count from ShowSingleForwardDialog, reached through ForwardStartListener's parent field.
 */
package app.forward;

import static app.forward.ForwardHelper.*;

 class ForwardTask implements Runnable {
    private final ForwardStartListener parent;

    ForwardTask(ForwardStartListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // Modes 1 and 2 on UI type 4 go to forwardChannelsVideo instead; mode 3 always reaches
        // forwardRange.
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
			// A saved index of 1 in mode 2 aborts the run: a notice, then cancelForward, then the
			// floating view is updated with true.
			if(getSavedIndex()==1) {
				showMessage("提示", "两个微信都转发，不能选择编辑模式！");
				accessService.cancelForward();
				updateFloatingView(true);
				return;
			}
        }
        // For a range such as start 0 and count 1, both values go straight into forwardRange.
        accessService.forwardRange(parent.parent.startIndex, parent.parent.count);
    }
}
