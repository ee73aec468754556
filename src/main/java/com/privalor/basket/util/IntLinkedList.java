/*
 * Keeps a singly linked list inside two fixed arrays. next holds the link of a used entry or of a
 * free one, so the used list and a free list share it. add takes the head of the free list and
 * links it after tail; remove unlinks an entry given its predecessor and pushes it back on the
 * free list, so callers that iterate must track the previous index.
 */
package com.privalor.basket.util;

/**
 * Singly linked list over fixed arrays. Entries are reached by index: first, next (-1 at the
 * end), get; add appends at the tail, remove takes the entry before (-1 for the head).
 */
public final class IntLinkedList {
	private final Object[] items;
	private final int[] next;
	private int head = -1;
	private int tail = -1;
	private int free = 0;
	private int size = 0;

	public IntLinkedList(int capacity) {
		items = new Object[capacity];
		next = new int[capacity];
		clear();
	}

	public int first() {
		return head;
	}

	public int next(int index) {
		return next[index];
	}

	public Object get(int index) {
		return items[index];
	}

	public int size() {
		return size;
	}

	public void add(Object item) {
		if (free == -1) {
			throw new IllegalStateException("list is full");
		}

		int index = free;
		free = next[index];
		items[index] = item;
		next[index] = -1;

		if (tail == -1) {
			head = index;
		} else {
			next[tail] = index;
		}

		tail = index;
		size++;
	}

	public void remove(int parent, int index) {
		if (parent == -1) {
			head = next[index];
		} else {
			next[parent] = next[index];
		}

		if (tail == index) {
			tail = parent;
		}

		items[index] = null;
		next[index] = free;
		free = index;
		size--;
	}

	public void clear() {
		for (int i = 0; i < items.length; i++) {
			items[i] = null;
			// Chains every slot into the free list in order: 0, 1, …, capacity - 1, then -1.
			next[i] = i + 1 < items.length ? i + 1 : -1;
		}

		head = -1;
		tail = -1;
		free = items.length > 0 ? 0 : -1;
		size = 0;
	}
}
