// Stand-in host part (FML's Mixin logging): the Mixin library's log lines go to the host's SLF4J log.
package net.neoforged.fml.loading.mixin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;

/** Mixin formats with "{}" placeholders and a trailing throwable, as SLF4J does, so messages pass straight through. */
public class MixinLogger extends LoggerAdapterAbstract {
    private final Logger logger;

    public MixinLogger(String name) {
        super(name);
        this.logger = LoggerFactory.getLogger(name);
    }

    @Override
    public String getType() {
        return "SLF4J";
    }

    @Override
    public void catching(Level level, Throwable t) {
        log(level, "Catching " + t, t);
    }

    @Override
    public void log(Level level, String message, Object... params) {
        switch (level) {
            // FATAL is logged at SLF4J's error level because SLF4J has no fatal level.
            case FATAL, ERROR -> this.logger.error(message, params);
            case WARN -> this.logger.warn(message, params);
            case INFO -> this.logger.info(message, params);
            case DEBUG -> this.logger.debug(message, params);
            default -> this.logger.trace(message, params);
        }
    }

    @Override
    public void log(Level level, String message, Throwable t) {
        log(level, message, new Object[] {t});
    }

    @Override
    public <T extends Throwable> T throwing(T t) {
        log(Level.WARN, "Throwing " + t, t);
        return t;
    }
}
