/*
 * One station entry; no serialVersionUID is declared, so one is computed from the class shape.
 */
package com.miriria.mode;

import java.io.Serializable;

public class BusLocationData implements Serializable {
	public int zdbh;	//站点编号
	public String busstopName;	//站点名称
}
