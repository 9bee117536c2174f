/*
 * Carries one line for GridChart, which reads only the values and the colour; the title is stored
 * but nothing here reads it.
 */
package com.welrora.notices.running;

import java.util.List;

/**
 * One line of a GridChart: its values (one per X position), colour and title.
 */
public class LineEntity {
	/**
	 * Plotted on the scale that all lines in the chart share, so one large value flattens every
	 * other line.
	 */
	private List<Float> lineData;
	private String title;
	private int lineColor;

	public List<Float> getLineData() {
		return lineData;
	}

	public void setLineData(List<Float> lineData) {
		this.lineData = lineData;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getLineColor() {
		return lineColor;
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}
}
