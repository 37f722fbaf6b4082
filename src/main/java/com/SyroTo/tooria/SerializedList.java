/*
 * Holds the wrong-question lists as one Serializable object for a Bundle; getList returns the
 * reference it was given.
 */
package com.SyroTo.tooria;

import java.io.Serializable;
import java.util.List;

public class SerializedList  implements Serializable 
{
	public List<List<String>> wrongQuestions ;
	
	public SerializedList( List<List<String>> t){
		this.wrongQuestions = t;
	}
	public List<List<String>> getList(){
		return this.wrongQuestions;
	}
}
