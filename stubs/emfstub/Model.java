/*
 * Stand-in runtime for the statechart framework's EMF models (com.syvilia.*): not the framework's code.
 * A model type is a Java interface extending EObject whose stored members are default accessors
 * calling get/set/list below; a concrete type nests "class Impl extends ModelObject implements X {}".
 * The EClass of each interface is built on first use by reflection: one feature per no-argument
 * default getX()/isX() declared in it (unless @Derived), EList for many-valued, EObject types as
 * references (containment where @Contained), anything else as an attribute. One EPackage per Java
 * package, whose factory instantiates the nested Impl, so EcoreUtil.copy makes objects of the right class.
 */
package emfstub;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.ETypedElement;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

public final class Model {
  private static final Map<Class<?>, EClass> CLASSES = new HashMap<>();
  private static final Map<String, EPackage> PACKAGES = new HashMap<>();

  private Model() {
  }

  @SuppressWarnings("unchecked")
  public static <T> T get(EObject o, String feature) {
    return (T) o.eGet(feature(o, feature));
  }

  public static void set(EObject o, String feature, Object value) {
    o.eSet(feature(o, feature), value);
  }

  @SuppressWarnings("unchecked")
  public static <T> EList<T> list(EObject o, String feature) {
    return (EList<T>) o.eGet(feature(o, feature));
  }

  private static EStructuralFeature feature(EObject o, String name) {
    EStructuralFeature f = o.eClass().getEStructuralFeature(name);
    if (f == null) {
      throw new IllegalArgumentException(o.eClass().getName() + " has no feature " + name);
    }
    return f;
  }

  public static synchronized EClass eClass(Class<?> iface) {
    EClass known = CLASSES.get(iface);
    if (known != null) {
      return known;
    }
    EPackage pkg = ePackage(iface.getPackageName());
    EClass c = EcoreFactory.eINSTANCE.createEClass();
    c.setName(iface.getSimpleName());
    c.setInstanceClass(iface);
    c.setAbstract(implOf(iface) == null);
    pkg.getEClassifiers().add(c);
    CLASSES.put(iface, c);
    for (Class<?> sup : iface.getInterfaces()) {
      if (EObject.class.isAssignableFrom(sup) && sup != EObject.class) {
        c.getESuperTypes().add(eClass(sup));
      }
    }
    for (Method m : iface.getDeclaredMethods()) {
      String n = m.getName();
      boolean getter = (n.startsWith("get") && n.length() > 3) || (n.startsWith("is") && n.length() > 2);
      if (!m.isDefault() || !getter || m.getParameterCount() != 0 || m.isAnnotationPresent(Derived.class)
          || Modifier.isStatic(m.getModifiers())) {
        continue;
      }
      String rest = n.substring(n.startsWith("get") ? 3 : 2);
      String name = Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
      if (c.getEStructuralFeature(name) != null) {
        continue;
      }
      Type type = m.getGenericReturnType();
      boolean many = EList.class.isAssignableFrom(m.getReturnType());
      if (many) {
        type = ((ParameterizedType) type).getActualTypeArguments()[0];
        if (type instanceof ParameterizedType p) {
          type = p.getRawType();
        }
      }
      Class<?> raw = type instanceof Class<?> k ? k : Object.class;
      EStructuralFeature f;
      if (EObject.class.isAssignableFrom(raw)) {
        EReference r = EcoreFactory.eINSTANCE.createEReference();
        r.setContainment(m.isAnnotationPresent(Contained.class));
        r.setEType(raw == EObject.class || !raw.isInterface() ? EcorePackage.Literals.EOBJECT : eClass(raw));
        f = r;
      } else {
        f = EcoreFactory.eINSTANCE.createEAttribute();
        f.setEType(dataType(pkg, raw));
      }
      f.setName(name);
      if (many) {
        f.setUpperBound(ETypedElement.UNBOUNDED_MULTIPLICITY);
        f.setUnique(false);
      }
      c.getEStructuralFeatures().add(f);
    }
    return c;
  }

  private static EClassifier dataType(EPackage pkg, Class<?> raw) {
    if (raw == String.class) {
      return EcorePackage.Literals.ESTRING;
    } else if (raw == boolean.class) {
      return EcorePackage.Literals.EBOOLEAN;
    } else if (raw == int.class) {
      return EcorePackage.Literals.EINT;
    } else if (raw == long.class) {
      return EcorePackage.Literals.ELONG;
    } else if (raw == float.class) {
      return EcorePackage.Literals.EFLOAT;
    } else if (raw == double.class) {
      return EcorePackage.Literals.EDOUBLE;
    }
    for (EClassifier known : pkg.getEClassifiers()) {
      if (known instanceof EDataType && known.getInstanceClass() == raw) {
        return known;
      }
    }
    EDataType d = EcoreFactory.eINSTANCE.createEDataType();
    d.setName(raw.getSimpleName());
    d.setInstanceClass(raw);
    pkg.getEClassifiers().add(d);
    return d;
  }

  private static EPackage ePackage(String name) {
    return PACKAGES.computeIfAbsent(name, n -> {
      EPackage p = EcoreFactory.eINSTANCE.createEPackage();
      p.setName(n.substring(n.lastIndexOf('.') + 1));
      p.setNsPrefix(p.getName());
      p.setNsURI("java:/" + n);
      p.setEFactoryInstance(new EFactoryImpl() {
        @Override
        public EObject create(EClass eClass) {
          try {
            return (EObject) implOf(eClass.getInstanceClass()).getDeclaredConstructor().newInstance();
          } catch (ReflectiveOperationException | NullPointerException e) {
            throw new IllegalArgumentException("cannot create " + eClass.getName(), e);
          }
        }
      });
      return p;
    });
  }

  static Class<?> implOf(Class<?> iface) {
    for (Class<?> nested : iface.getDeclaredClasses()) {
      if (nested.getSimpleName().equals("Impl") && iface.isAssignableFrom(nested)) {
        return nested;
      }
    }
    return null;
  }
}
