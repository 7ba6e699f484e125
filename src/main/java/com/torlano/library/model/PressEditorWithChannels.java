/*
 * Pairs an editor with a list of its channels that callers fill through getListChannel. It also
 * carries two display flags that callers set through the setters.
 */
package com.torlano.library.model;

import java.util.ArrayList;

public final class PressEditorWithChannels
{
	private PressEditor editor;
	private final ArrayList<PressChannel> listChannel = new ArrayList<PressChannel>();
	private boolean expended = false; //channels shown
	private boolean nouveau = false; //one of the channels is new

	public PressEditor getEditor()
	{
		return editor;
	}

	public void setEditor(PressEditor editor)
	{
		this.editor = editor;
	}

	public ArrayList<PressChannel> getListChannel()
	{
		return listChannel;
	}

	public void setExpended(boolean expended)
	{
		this.expended = expended;
	}

	public void setNouveau(boolean nouveau)
	{
		this.nouveau = nouveau;
	}
}
