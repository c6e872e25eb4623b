// Stand-in for kotlinx.coroutines' ExperimentalCoroutineDispatcher, which the Ktor 1.6 client of
// DraneraApi runs its engine on and which kotlinx-coroutines 1.7 dropped: a pool of daemon threads.
package kotlinx.coroutines.scheduling

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.Runnable

class ExperimentalCoroutineDispatcher(
    corePoolSize: Int,
    maxPoolSize: Int,
    schedulerName: String
) : ExecutorCoroutineDispatcher() {
    override val executor: ExecutorService = Executors.newFixedThreadPool(maxOf(corePoolSize, maxPoolSize)) {
        Thread(it, schedulerName).apply { isDaemon = true }
    }

    override fun dispatch(context: CoroutineContext, block: Runnable) = executor.execute(block)

    fun blocking(parallelism: Int): CoroutineDispatcher = limitedParallelism(parallelism)

    override fun close() = executor.shutdown()
}
