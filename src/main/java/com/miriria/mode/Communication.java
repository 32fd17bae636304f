/*
 * Feedback page payload: a messageNum string and a feedbackList of CommunicationInfo posts.
 */
package com.miriria.mode;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 沟通交流的反馈
 */

public class Communication implements Serializable{

	private static final long serialVersionUID = 1870236764721889411L;
	
	public String messageNum;
	public ArrayList<CommunicationInfo> feedbackList;

}
