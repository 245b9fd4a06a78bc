/*
 * Makes deep copies by writing an object graph through Java serialization into memory and reading
 * it back, so the copy shares no objects with the source. Every reachable object must be
 * serializable; a failure is printed and yields null.
 */
package app.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.List;

public class ObjectCopier {

    /**
     * The list itself is serialized, and what is read back is wrapped in a new ArrayList, so a
     * LinkedList input still comes back as an ArrayList. A null return means the copy failed.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList deepCopyList(List list) {
        ArrayList dest = null;
        try {
            // 将该对象序列化成流,因为写在流里的是对象的一个拷贝，而原对象仍然存在于JVM里面。所以利用这个特性可以实现对象的深拷贝
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(list);
            // 将流序列化成对象
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bais);
            dest = new ArrayList((List) ois.readObject());

            baos.close();
            oos.close();
            bais.close();
            ois.close();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dest;
    }

    /**
     * Delegates to deepCopyList, null result on failure included.
     */
    public static ArrayList copy(List list) {
        return deepCopyList(list);
    }

    /**
     * Returns the deserialized copy typed as Object, and callers cast it back to the source type.
     */
    @SuppressWarnings("unchecked")
    public static Object deepCopy(Object object) {
        Object dest = null;
        try {
            // 将该对象序列化成流,因为写在流里的是对象的一个拷贝，而原对象仍然存在于JVM里面。所以利用这个特性可以实现对象的深拷贝
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            // 将流序列化成对象
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bais);
            dest = (Object) ois.readObject();

            baos.close();
            oos.close();
            bais.close();
            ois.close();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dest;
    }

}
