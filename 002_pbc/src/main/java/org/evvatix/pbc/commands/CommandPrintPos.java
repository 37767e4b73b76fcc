/*
 * A console command that, while switched on, draws the current camera's x, y and z coordinates as
 * three text lines placed 50 units below the configured screen height.
 */
package org.evvatix.pbc.commands;

import org.evvatix.engine.core.ui.cli.CommandException;
import org.evvatix.engine.core.ui.cli.Executable;
import org.evvatix.pbc.main.PBCMain;
import org.evvatix.renderEngine.core.camera.StandardCamera;
import org.evvatix.renderEngine.core.font.DynamicFont;

public class CommandPrintPos implements Executable {
	
	private boolean render;
	private DynamicFont font;
	private float[] white= {1,1,1,1};
	
	@Override
	public boolean execute(String[] args) throws CommandException {
		// Any first argument other than "render" sets the flag from args[1], which must therefore
		// be present.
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
		return "position";
	}
	
	public CommandPrintPos(DynamicFont font) {
		this.font=font;
	}
	
	public void render() {
		if(render) {
			// Camera and screen height are read from the shared main instance on every call, so
			// the text follows camera moves and option changes.
			StandardCamera camera=PBCMain.main.getMoveHandler().getCamera();
			font.render((byte)1,(byte)4,0,PBCMain.main.getOptions().getBody().getValue("screen_height").getIntegerValue()-50,5,15,1,white,
					"x: "+camera.getCameraCords('x')+"\n"+"y: "+camera.getCameraCords('y')+"\n"+"z: "+
							camera.getCameraCords('z'));
		}
	}
}
