package nativeside;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the game's native (C++) side, which isn't here: under Robolectric the shadows in
 * this package receive every native method of the bridges. Each call is recorded in order, as
 * "Class.method(arg, ...)", where runs and tests read it, and printed as one line.
 */
public final class NativeSide {

    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    private NativeSide() {
    }

    static void receive(String bridge, String method, Object... args) {
        StringBuilder call = new StringBuilder(bridge).append('.').append(method).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i == 0 ? "" : ", ").append(args[i]);
        }
        calls.add(call.append(')').toString());
        System.out.println("[native] " + call);
    }
}
