/*
 * Stand-in runtime for the statechart framework's EMF models: the base of every nested Impl class.
 */
package emfstub;

import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

public abstract class ModelObject extends DynamicEObjectImpl {
  protected ModelObject() {
    eSetClass(Model.eClass(getClass().getEnclosingClass()));
  }

  /** Named elements print their name: the generator pastes model objects into C# text. */
  @Override
  public String toString() {
    EStructuralFeature name = eClass().getEStructuralFeature("name");
    return name != null && eGet(name) != null ? (String) eGet(name) : super.toString();
  }
}
