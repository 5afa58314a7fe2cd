package com.ez.common.ui.listselection;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Answers the next native file dialog as a person does: a helper process waits for the new window,
 * focuses it and types the path (xdotool on the X display of the tests).
 */
final class FileDialogAnswer {

    private FileDialogAnswer() {
    }

    static Process answer(String path) throws IOException {
        String script = "before=$(xdotool search --onlyvisible --name '.*' | sort)\n"
                + "for i in $(seq 100); do\n"
                + "  sleep 0.1\n"
                + "  new=$(comm -13 <(echo \"$before\") <(xdotool search --onlyvisible --name '.*' | sort) | tail -1)\n"
                + "  [ -n \"$new\" ] && break\n"
                + "done\n"
                + "sleep 0.5; xdotool windowfocus --sync \"$new\"; xdotool key ctrl+l; sleep 0.3\n"
                + "xdotool type --delay 5 \"$1\"; sleep 0.3; xdotool key Return\n";
        return new ProcessBuilder("bash", "-c", script, "answer", path).inheritIO().start();
    }

    static void waitFor(Process p) throws InterruptedException {
        p.waitFor(20, TimeUnit.SECONDS);
    }
}
