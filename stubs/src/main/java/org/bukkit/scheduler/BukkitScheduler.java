// Stand-in for the Bukkit API, which no registry serves: only what ChestBackpack calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Async tasks run one after the other on a worker thread, started once the console line that made
 * them is done, so the output is the same every time; sync and delayed tasks run on the console
 * thread, in ticks of 1/20 s that pass on "wait".
 */
public class BukkitScheduler {
	private final ExecutorService worker = Executors.newSingleThreadExecutor(task -> {
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		return thread;
	});
	private final AtomicInteger running = new AtomicInteger();
	private final Queue<Runnable> pending = new ConcurrentLinkedQueue<Runnable>();
	private final BlockingQueue<Runnable> sync = new LinkedBlockingQueue<Runnable>();
	/** Each entry: the tick it is due and the task. */
	private final List<Object[]> delayed = new ArrayList<Object[]>();
	private long tick = 0;

	public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
		running.incrementAndGet();
		pending.add(() -> {
			try {
				task.run();
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				running.decrementAndGet();
			}
		});
	}

	public synchronized void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
		delayed.add(new Object[] {tick + delay, task});
	}

	public <T> Future<T> callSyncMethod(JavaPlugin plugin, Callable<T> task) {
		FutureTask<T> future = new FutureTask<T>(task);
		sync.add(future);
		return future;
	}

	/** Runs sync tasks on this thread until no async task is left. */
	public void settle() throws InterruptedException {
		while (running.get() > 0 || !sync.isEmpty()) {
			for (Runnable task; (task = pending.poll()) != null;) worker.execute(task);
			Runnable task = sync.poll(10, TimeUnit.MILLISECONDS);
			if (task != null) task.run();
		}
	}

	/** Lets ticks pass, running each delayed task when it is due. */
	public void advance(long ticks) throws InterruptedException {
		long end = tick + ticks;
		while (true) {
			settle();
			Object[] next = null;
			synchronized (this) {
				for (Object[] task : delayed)
					if ((long) task[0] <= end && (next == null || (long) task[0] < (long) next[0])) next = task;
				if (next == null) break;
				delayed.remove(next);
				tick = (long) next[0];
			}
			((Runnable) next[1]).run();
		}
		tick = end;
	}
}
