// Stand-in for Mojang's logging helper's com.mojang.logging.LogUtils: a plain replacement written from this mod's callers.
package com.mojang.logging;

public class LogUtils {
}
