package com.km.copypasteshape.utils;

import com.km.copypasteshape.bean.Paste;

import java.util.Comparator;

/**
 * Orders pastes newest first, by their files' modified dates.
 */
public class SortComparator implements Comparator<Paste> {
	@Override
	public int compare(Paste lhs, Paste rhs) {
		return Long.compare(rhs.getModifiedDate(), lhs.getModifiedDate());
	}
}
