/*
 * One question row as plain fields, filled from a cursor by QuestionDBHelper.
 */
package com.SyroTo.tooria;

public class QuestionEntity {
	public int id;
	public String question;
	public byte[] image;
	public String a1Correct;
	public String a2;
	public String a3;
	public String a4;
}
