/*
 * A console command that records frame times and draws them as text. While recording is on,
 * addTime keeps the last saveLength times plus the five largest seen. render writes the largest
 * times first, then a separator, then the recent times, newest first.
 */
package org.evvatix.pbc.commands;

import java.util.ArrayList;

import org.evvatix.engine.core.ui.cli.CommandException;
import org.evvatix.engine.core.ui.cli.Executable;
import org.evvatix.renderEngine.core.font.Font;

public class CommandFrameTime implements Executable {
	
	private boolean render;
	
	private int saveLength;
	
	private Font font;
	
	private ArrayList<Integer> tickList=new ArrayList<Integer>(),topList=new ArrayList<Integer>();
	
	@Override
	public boolean execute(String[] args) throws CommandException {
		// Any first argument other than "render" is treated as a switch parsed from args[1]; only
		// a case-insensitive "true" turns recording on.
		if(!args[0].equals("render")) {
			render=Boolean.parseBoolean(args[1]);
			return true;
		} else {
			render();
			return true;
		}
	}
	
	@Override
	public String getManPage() {
		return "";
	}
	
	@Override
	public String getName() {
		return "frametime";
	}
	
	public CommandFrameTime(int saveLength,Font font) {
		this.saveLength=saveLength;
		this.font=font;
	}
	
	public void addTime(int time) {
		if(render) {
			// Drops the oldest time first, so the list holds at most saveLength entries.
			if(tickList.size()>=saveLength) tickList.remove(0);
			tickList.add(time);
			// topList stays sorted ascending, so index 0 is the smallest of the five; a larger
			// time replaces it and the sort restores order, e.g. 3,5,7,8,9 with time 6 becomes
			// 5,6,7,8,9.
			if(topList.size()>=5) {
				if(time>topList.get(0)) topList.set(0,time);
			} else topList.add(time);
			topList.sort(new TickComparer());
		}
	}
	
	public void render() {
		if(render) {
			font.setupRender();
			String s="";
			for(int i=0;i<topList.size();i++) s+=topList.get(topList.size()-i-1)+"\n";
			s+="========================\n";
			for(int i=0;i<tickList.size();i++) s+=tickList.get(tickList.size()-i-1)+"\n";
			font.render(s,0,0,(byte)1,(byte)4);
			font.finishRender();
		}
	}
}
