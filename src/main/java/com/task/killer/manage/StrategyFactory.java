/*
 * Picks an AbstractStrategy instance for a strategy kind and the saved security level. The public
 * getStrategy reads the level from ConfigureManager, which is medium by default, and passes it on.
 * CPU_STRATEGY hands the level to CPUStragety, while MEMORY_STRATEGY maps it to one of three
 * strategy singletons.
 */
package com.task.killer.manage;

import android.content.Context;

import com.task.killer.strategy.AbstractStrategy;
import com.task.killer.strategy.CPUStragety;
import com.task.killer.strategy.HighSecurityStrategy;
import com.task.killer.strategy.LowSecurityStrategy;
import com.task.killer.strategy.MediumSecurityStrategy;

public class StrategyFactory {
	public static enum Stragety {
		MEMORY_STRATEGY,
		CPU_STRATEGY
	};
	
	private static AbstractStrategy getStrategy(Context c, Stragety strategy, int securityLevel){
		AbstractStrategy pStrategy = null;
		
		// A null strategy matches neither branch, so the method returns null.
		if (Stragety.MEMORY_STRATEGY == strategy){
			pStrategy = getMemoryStrategy(c, securityLevel);
		}else if (Stragety.CPU_STRATEGY == strategy){
			pStrategy = CPUStragety.getInstance(c, securityLevel);
		}
		return pStrategy;
	}
	
	public static AbstractStrategy getStrategy(Context c, Stragety strategy){
		ConfigureManager configureManager = ConfigureManager.getInstance(c);
		int level = configureManager.getSecurityLevel();
		
		return getStrategy(c, strategy, level);
	}
	
	private static AbstractStrategy getMemoryStrategy(Context c, int level){
		AbstractStrategy pStrategy = null;
		
		// 0: high, 1: medium, 2: low security
		switch(level){
		case AbstractStrategy.SECURITY_LEVEL_HIGH:
			pStrategy = HighSecurityStrategy.getInstance(c);
			break;
		case AbstractStrategy.SECURITY_LEVEL_MEDIUM:
			pStrategy = MediumSecurityStrategy.getInstance(c);
			break;
		case AbstractStrategy.SECURITY_LEVEL_LOW:
			pStrategy = LowSecurityStrategy.getInstance(c);
			break;
		}
		
		// Still null here when the level matched no case, that is, when it is not one of the three
		// AbstractStrategy level constants.
		return pStrategy;
	}
}
