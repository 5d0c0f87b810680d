package com.draririx.libs.entity;

import java.io.Serializable;

/**
 *  Base entity with an id used by databases (android cursor adapter etc.), -1 until set.
 */
public class Entity implements Serializable{
	private static final long	serialVersionUID	= 1756544404550336706L;

	/**
	 * Stays -1 until a database row id is assigned; setId and getId are final so subclasses cannot
	 * change how the id is stored.
	 */
	public long id = -1;

	public final void setId(long id)
	{
		this.id = id;
	}

	public final long getId()
	{
		return id;
	}

}
