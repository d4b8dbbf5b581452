// Stand-in for the Bukkit server API: runs repeating tasks on the ticks that the host advances.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

	private static class Task {
		final Runnable runnable;
		final long period;
		long next;

		Task(Runnable runnable, long period, long next) {
			this.runnable = runnable;
			this.period = period;
			this.next = next;
		}
	}

	/** By id, in the order scheduled. */
	private final Map<Integer, Task> tasks = new LinkedHashMap<>();
	private int lastId;
	private long tick;

	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		tasks.put(++lastId, new Task(task, period, tick + Math.max(delay, 1)));
		return lastId;
	}

	public void cancelTask(int id) {
		tasks.remove(id);
	}

	/** Advances one tick and runs each task that is due; one that throws is reported. */
	public void tick() {
		tick++;
		for (int id : new ArrayList<>(tasks.keySet())) {
			Task task = tasks.get(id);
			if (task != null && task.next <= tick) {
				task.next = tick + task.period;
				try {
					task.runnable.run();
				} catch (RuntimeException e) {
					System.out.println("[error] " + e);
				}
			}
		}
	}
}
