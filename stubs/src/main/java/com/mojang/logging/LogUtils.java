// Stand-in for Mojang's com.mojang.logging.LogUtils: a plain replacement written from this mod's callers.
package com.mojang.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUtils {
    private static final StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

    /** The logger named after the class that calls this method. */
    public static Logger getLogger() {
        Class<?> caller = WALKER.walk(frames -> frames.skip(1).findFirst()
                .<Class<?>>map(StackWalker.StackFrame::getDeclaringClass).orElse(LogUtils.class));
        return LoggerFactory.getLogger(caller);
    }
}
