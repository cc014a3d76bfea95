/*
 * Runs a task on the calling thread only when the loaded distribution is the client; anywhere else
 * the task is dropped without being run.
 */
package com.eldedor.explosionoverhaul;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

// 一个简单的辅助类，用于在客户端安全地执行代码
public final class ClientDistExecutor {

    // 私有构造函数，防止实例化
    private ClientDistExecutor() {}

    public static void run(Runnable runnable) {
        // FMLEnvironment.dist 是一个安全的方式来检查当前是客户端还是服务器
        if (FMLEnvironment.dist == Dist.CLIENT) {
            runnable.run();
        }
    }
}
