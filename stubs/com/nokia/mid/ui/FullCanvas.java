// Stand-in for the Nokia UI API's full-screen canvas, which Nokia phones provide and no registry
// serves. It only asks the MIDP canvas for full-screen mode.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Unlike Nokia's FullCanvas, this stub defines no soft-key code constants and lets addCommand work
 * rather than throwing IllegalStateException.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
