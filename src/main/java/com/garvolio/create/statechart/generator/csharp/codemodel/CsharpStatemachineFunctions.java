/*
 * Supplies fixed C# names and small code fragments for the state machine generator: the names of
 * the active, final and state-active queries, the state vector field, per-state vector constants
 * and enum access prefixes. Each call builds its text anew from the injected naming and state-enum
 * services inherited from the base class.
 */
package com.garvolio.create.statechart.generator.csharp.codemodel;

import com.syvilia.sct.generator.core.codemodel.StatemachineFunctions;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.ExecutionState;

import org.eclipse.xtend2.lib.StringConcatenation;

public class CsharpStatemachineFunctions extends StatemachineFunctions {

	public String isActiveName() {
		return "IsActive";
	}

	public String isFinalName() {
		return "IsFinal";
	}

	@Override
	public String isStateActiveName() {
		return "IsStateActive";
	}

	/**
	 * The name is "Scvi_" followed by the state's short name from the naming service, so a state
	 * with short name "main_A" gives "Scvi_main_A".
	 */
	public CharSequence stateVectorDefine(final ExecutionState it) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("Scvi_");
		String _shortName = this._iNamingService.getShortName(it);
		_builder.append(_shortName);
		return _builder;
	}

	public CharSequence stateConfVector() {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("stateConfVector");
		return _builder;
	}

	/**
	 * Yields the state enum's name plus a dot, so an enum named "State" gives "State." and callers
	 * append the member name after it.
	 */
	public CharSequence enumAccess(final ExecutionFlow it) {
		StringConcatenation _builder = new StringConcatenation();
		String _name = this._stateEnum.stateEnum(it).getName();
		_builder.append(_name);
		_builder.append(".");
		return _builder;
	}

	public boolean needsBreak() {
		return false;
	}

}
