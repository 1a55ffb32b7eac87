/*
 * Holds one row keyed by a month label: the label as a String and seven double values named z3sd
 * through median to f3sd, each stored and returned by plain accessors with no checks. Subclasses
 * such as BoyBMIVo add no members and share this layout.
 */
package com.zennonix.shandsz.app.ui.vo;

public class BabyWHOVo {

    /**
     * The month is kept as text, and any double left unset reads as 0.0.
     */
    private String month;
	
	private double z3sd;
    
    private double z2sd;
    
    private double z1sd;
    
    private double median;
    
    private double f1sd;
    
    private double f2sd;
    
    private double f3sd;

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public double getF3sd() {
		return f3sd;
	}

	public void setF3sd(double f3sd) {
		this.f3sd = f3sd;
	}

	public double getF2sd() {
		return f2sd;
	}

	public void setF2sd(double f2sd) {
		this.f2sd = f2sd;
	}

	public double getF1sd() {
		return f1sd;
	}

	public void setF1sd(double f1sd) {
		this.f1sd = f1sd;
	}

	public double getMedian() {
		return median;
	}

	public void setMedian(double median) {
		this.median = median;
	}

	public double getZ1sd() {
		return z1sd;
	}

	public void setZ1sd(double z1sd) {
		this.z1sd = z1sd;
	}

	public double getZ2sd() {
		return z2sd;
	}

	public void setZ2sd(double z2sd) {
		this.z2sd = z2sd;
	}

	public double getZ3sd() {
		return z3sd;
	}

	public void setZ3sd(double z3sd) {
		this.z3sd = z3sd;
	}
    
}
