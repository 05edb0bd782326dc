/*
 * Applies one Task callback to each element of a collection in iteration order. A null collection
 * or null task makes run do nothing, and null elements are passed on unchanged.
 */
package com.baidu.sumeru.blend.utils;

import java.util.Collection;

/**
 * 循环执行某个任务
 * 
 * @param <T>
 */
public class TaskRepeater<T> {

    /**
     * 要执行的任务接口
     * 
     */
    public interface Task<T> {
        /** 对某项数据执行某个任务 */
        void todo(T item);
    }

    private Task<T> task = null;

    public TaskRepeater(Task<T> task) {
        this.task = task;
    }

    /**
     * 循环执行
     * 
     * @param items
     * @return void
     */
    public void run(Collection<T> items) {
        if (items != null) {
            for (T item : items) {
                if (task != null) {
                    task.todo(item);
                }
            }
        }
    }
}
