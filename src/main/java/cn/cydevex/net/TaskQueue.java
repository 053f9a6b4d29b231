package cn.cydevex.net;

import java.util.HashSet;
import java.util.LinkedList;

/**
 * Runs at most capacity tasks at once; the rest wait in order and start one at a time as active
 * tasks finish. With capacity zero or less, every task waits.
 */
public class TaskQueue {

    private final LinkedList<BaseRequest> waitingTasks =
            new LinkedList<BaseRequest>(); /// waiting tasks.
    private final int capacity;
    private final HashSet<BaseRequest> activeTasks;

    public TaskQueue(int capacity) {
        this.capacity = capacity;
        activeTasks = new HashSet<BaseRequest>(this.capacity);
    }

    public void clear() {
        waitingTasks.clear();
        activeTasks.clear();
    }

    public int size() {
        return activeTasks.size() + waitingTasks.size();
    }

    /// add a task.
    public void addTask(BaseRequest task) {
        // The queue is set before start() so it is already in place when the task runs.
        task.setQueue(this);
        if (activeTasks.size() < capacity) {
            activeTasks.add(task);
            task.start();
        } else {
            waitingTasks.add(task);
        }
    }

    /// add a task to execute firstly.
    public void addTaskFirst(BaseRequest task) {
        task.setQueue(this);
        if (activeTasks.size() < capacity) {
            activeTasks.add(task);
            task.start();
        } else {
            // Goes ahead of every earlier waiting task, so it is the next to start.
            waitingTasks.addFirst(task);
        }
    }

    /// remove a waiting tasks. return value indicate whether this
    /// task exist in waiting queue or not.
    public boolean removeWaitingTask(BaseRequest task) {
        // Only the waiting list is searched; an active task is neither stopped nor removed.
        return waitingTasks.remove(task);
    }


    /// called when a task finished.
    public void onTaskFinished(BaseRequest task) {
        // Each finish of an active task frees one slot, so at most one waiting task is promoted.
        if (activeTasks.remove(task) && waitingTasks.size() != 0) {
            BaseRequest t = waitingTasks.removeFirst();
            activeTasks.add(t);
            t.start();
        }
    }
}
