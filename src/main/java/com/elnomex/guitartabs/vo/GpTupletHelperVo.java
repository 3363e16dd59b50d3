/*
 * Splits a list of beats into tuplet groups, each recorded as a GpNTupletVo with its tuplet type
 * and its first and last beat index, and collects the last index of every kept group so callers
 * can ask whether a beat closes a group. All the work happens once, in the constructor, which
 * walks the beats in order. The first group seen for a tuplet type fixes that type's expected
 * total, the sum of 1 / durationFactor over its beats, kept as a "type,total" string in a local
 * list. Later groups of the same type grow beat by beat until they reach that total, and a short
 * group may be merged into the group right before it.
 */
package com.elnomex.guitartabs.vo;

import java.util.ArrayList;

public class GpTupletHelperVo {

	/**
	 * Groups kept by the constructor, in beat order; single-beat groups are never added.
	 */
	private ArrayList<GpNTupletVo> tupletGroups;
	/**
	 * Last beat index of each group in tupletGroups; merging replaces a group's old end index with
	 * its new one.
	 */
	private ArrayList<Integer> tupletBeatEnds;
	private ArrayList<String> tupletNotesFactor; // entries formatted as "tuplet,factor"
	
	/**
	 * Expects a non-null list; an empty list leaves both results as empty lists. A beat with
	 * nTupletValue 0 never starts a group, and after each group the scan resumes on the beat after
	 * its end.
	 */
	public GpTupletHelperVo(ArrayList<GpBeatVo> beats) {
		ArrayList<GpNTupletVo> arr = new ArrayList<GpNTupletVo>();
		ArrayList<Integer> endsSet = new ArrayList<Integer>();
		ArrayList<String> tupletNotesFactorList = new ArrayList<String>();
		int currentTuple = 0;
		int tupletGroupBegins = 0;
		int tupletGroupEnds = 0;
		int i = 0;
		int beatCount = beats.size();
		GpBeatVo beat;
		GpNTupletVo tuplet = null;
		GpNTupletVo prevTupletVo = null;
		boolean isNewBeat;
		if (beatCount > 0) {
			do {
				beat = beats.get(i);
				int nTuplet = beat.getnTupletValue();
				isNewBeat = true;
				if (nTuplet != 0) {
					currentTuple = nTuplet;
					// 0.0 means no group of this tuplet type has been measured yet.
					float tupletFactor = findTupletFloatFactorForCurrentTuplet(tupletNotesFactorList, currentTuple);
					tupletGroupBegins = i;
					if (tupletFactor == 0.0f) {
						// The first group takes currentTuple beats, clamped to the last beat:
						// starting at beat 4 with type 3 in a list of 10 beats it ends at 6, but
						// starting at beat 8 it ends at 9.
						tupletGroupEnds = Math.min(tupletGroupBegins + currentTuple - 1, beatCount - 1);
						tupletFactor = 0.0f;
						for (int k = tupletGroupBegins; k <= tupletGroupEnds; k++) {
							GpBeatVo thisBeat = beats.get(k);
							int thisBeatNTuplet = thisBeat.getnTupletValue();
							// A non-tuplet beat cuts the group short just before it.
							if (thisBeatNTuplet == 0) {
								tupletGroupEnds = k - 1;
								break;
							}

							// For example, three beats whose durationFactor is 8 give a total of
							// 0.375.
							tupletFactor += (1f / (thisBeat.getDuration().getDurationFactor()));
						}
						// That total is stored as "3,0.375" and becomes the target for every later
						// type-3 group.
						tupletNotesFactorList = setFloatValueForKeyTuplet(tupletNotesFactorList, tupletFactor, currentTuple);
					} else {
						float durFactorToAdd = 1f / (beat.getDuration().getDurationFactor());
						float tupletFactorNew = durFactorToAdd;
						tupletGroupEnds = i;
						boolean breakOnThisINdex = false;
						// Adds following beats until the running sum reaches the stored total or
						// the beats run out.
						while ((tupletFactorNew < tupletFactor)) {

							if (i < beatCount - 1) {
								i++;
								GpBeatVo nextBeat = beats.get(i);
								int nextBeatNTuplet = nextBeat.getnTupletValue();
								// The non-tuplet beat is not included; i now points at it, but i
								// is reset to tupletGroupEnds below, so the outer loop's next pass
								// starts on that beat.
								if (nextBeatNTuplet < 1) {
									break;
								}
								float nextBeatFactor = 1f / (nextBeat.getDuration().getDurationFactor());
								tupletFactorNew += nextBeatFactor;
								tupletGroupEnds = i;
								if (breakOnThisINdex) {
									break;
								}
							} else {
								tupletGroupEnds = i;
								break;
							}
						}
						// If the total is still short, these beats are merged into the previous
						// group when it ends on the beat just before them and has the same type.
						// Its end index moves to tupletGroupEnds, and the ends list drops
						// the old end and adds the new one.
						if (tupletFactorNew < tupletFactor && !arr.isEmpty()
								&& arr.get(arr.size() - 1).getEndIndex() == tupletGroupBegins - 1
								&& beats.get(tupletGroupBegins - 1).getnTupletValue() == currentTuple) {
							tuplet = null;
							isNewBeat = false;
							prevTupletVo = arr.get(arr.size() - 1);
							endsSet = removeObjectFromEndsSet(endsSet, arr.get(arr.size() - 1).getEndIndex());
							prevTupletVo.setEndIndex(tupletGroupEnds);
							arr.set(arr.size() - 1, prevTupletVo);
							endsSet.add(arr.get(arr.size() - 1).getEndIndex());
							tupletFactorNew += tupletFactor; // put first tupletFactor back into this summ calc
							// The merged sum becomes the new expected total only while it stays at
							// or under currentTuple. Otherwise the previous group and its end index
							// are removed and the scan continues after these beats.
							if (tupletFactorNew <= currentTuple) {
								tupletNotesFactorList = setFloatValueForKeyTuplet(tupletNotesFactorList, tupletFactorNew, currentTuple);
							} else {
								endsSet = removeObjectFromEndsSet(endsSet, arr.get(arr.size() - 1).getEndIndex());
								arr.remove(arr.size() - 1); // remove last element of the list
							}
						}
					}
					// Skipped when the beats were merged into the previous group, since isNewBeat
					// is then false.
					if (isNewBeat && tupletGroupBegins < beatCount && tupletGroupEnds < beatCount) {
						tuplet = new GpNTupletVo();
						tuplet.setnTupletType(currentTuple);
						tuplet.setStartingIndex(tupletGroupBegins);
						tuplet.setEndIndex(tupletGroupEnds);
						tuplet.setDescription();
						// A group of one beat is built but not kept.
						if (tupletGroupBegins != tupletGroupEnds) {
							arr.add(tuplet);
							endsSet.add(tuplet.getEndIndex());
						}
					}

					// The loop's ++i then moves to the first beat after the group.
					i = tupletGroupEnds;
				}
			} while (++i < beatCount);
		}
		tupletGroups = arr;
		tupletBeatEnds = endsSet;
	}

	/**
	 * Looks up the position first because ArrayList.remove(int) removes by position, not by value;
	 * only the first equal entry is removed, and a missing value leaves the list unchanged.
	 */
	private ArrayList<Integer> removeObjectFromEndsSet(ArrayList<Integer> endsSet, int find) {
		int index = endsSet.indexOf(find);
		if (index > -1) {
			endsSet.remove(index);
		}
		return endsSet;
	}

	/**
	 * Entries are "tuplet,factor" strings. The key is matched by prefix, and the last matching
	 * entry wins.
	 */
	private float findTupletFloatFactorForCurrentTuplet(ArrayList<String> tupletNotesFactorList, int currentTuplet) {
		// The prefix includes the comma, so key 3 matches "3,0.375" but not "13,0.5".
		float ret = 0.0f;
		for (String intFloat : tupletNotesFactorList) {
			if (intFloat.startsWith(currentTuplet + ",")) {
				String[] arr = intFloat.split(",");
				ret = Float.parseFloat(arr[1]);
			}
		}
		return ret;
	}

	/**
	 * Replaces the first entry for this tuplet type in place, or appends one when none exists, so
	 * each type keeps a single current total. Calling set while iterating does not change the
	 * list's structure, and the loop stops right after it.
	 */
	private ArrayList<String> setFloatValueForKeyTuplet(ArrayList<String> tupletNotesFactorList, float val, int tuplet) {
		if (tupletNotesFactorList.size() == 0) {
			tupletNotesFactorList.add(tuplet + "," + val);
			return tupletNotesFactorList;
		}
		int ctr = 0;
		int index = -1;
		for (String intFloat : tupletNotesFactorList) {
			if (intFloat.startsWith(tuplet + ",")) {
				tupletNotesFactorList.set(ctr, tuplet + "," + val);
				index = ctr;
				break;
			}
			ctr++;
		}
		if (index == -1) {
			tupletNotesFactorList.add(tuplet + "," + val);
		}
		return tupletNotesFactorList;
	}

	public ArrayList<GpNTupletVo> getTupletGroups() {
		return tupletGroups;
	}

	public void setTupletGroups(ArrayList<GpNTupletVo> tupletGroups) {
		this.tupletGroups = tupletGroups;
	}

	public ArrayList<Integer> getTupletBeatEnds() {
		return tupletBeatEnds;
	}

	public void setTupletBeatEnds(ArrayList<Integer> tupletBeatEnds) {
		this.tupletBeatEnds = tupletBeatEnds;
	}

	public ArrayList<String> getTupletNotesFactor() {
		return tupletNotesFactor;
	}

	public void setTupletNotesFactor(ArrayList<String> tupletNotesFactor) {
		this.tupletNotesFactor = tupletNotesFactor;
	}

	/**
	 * Returns false for an empty list without searching it.
	 */
	public boolean tupletBeatEndsContains(int index) {
		boolean ret = false;
		if (tupletBeatEnds.size() > 0) {
			ret = tupletBeatEnds.contains(index);
		}
		return ret;
	}

}
