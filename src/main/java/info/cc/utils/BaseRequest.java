/*
 * Empty Serializable base class that also implements NotConfusion.
 */
package info.cc.utils;

import java.io.Serializable;

public class BaseRequest implements NotConfusion, Serializable {

	public BaseRequest() {
		super();
	}
}
