/*
 * Writes one object's non-static fields to a file by reflection and reads them back into a new
 * instance. write puts an int version first, then each field's value in field-name order; read
 * reads the same layout back. Both sides rely on fields() giving the same sorted list for the
 * class, so the class read back needs the same field names and types as the class written, or the
 * stream is misread.
 */
package studio.cyrono.framework666

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.lang.reflect.Field
import java.lang.reflect.Modifier

/**
 * Writes one object to its file and reads it back: a version, then the object's fields in the
 * order of their names. Fields may be String, Int, ByteArray or HashMap<String, String>; the class
 * read back needs a no-argument constructor.
 */
class DataXOffice(private val file: File) {

    fun write(version: Int, data: Any) {
        DataOutputStream(file.outputStream().buffered()).use { output ->
            output.writeInt(version)
            // Sorting by name fixes the order. For fields a and b, a is always written before b,
            // and that order is the only thing read uses to match values to fields.
            fields(data.javaClass).forEach { field ->
                when (val value = field.get(data)) {
                    is String -> output.writeUTF(value)
                    is Int -> output.writeInt(value)
                    is ByteArray -> {
                        // The length prefix lets read allocate an array of the exact size before
                        // readFully.
                        output.writeInt(value.size)
                        output.write(value)
                    }
                    is HashMap<*, *> -> {
                        // The entry count comes first so that read knows how many key/value pairs
                        // to read. Keys and values must be Strings, or the casts throw.
                        output.writeInt(value.size)
                        value.forEach {
                            output.writeUTF(it.key as String)
                            output.writeUTF(it.value as String)
                        }
                    }
                    else -> throw IOException("unsupported field ${field.name}")
                }
            }
        }
    }

    fun <T> read(clazz: Class<T>): Pair<Int, T> {
        DataInputStream(file.inputStream().buffered()).use { input ->
            val version = input.readInt()
            // The class needs a no-argument constructor. Every field it declares is then
            // overwritten from the stream.
            val data = clazz.getDeclaredConstructor().newInstance()
            fields(clazz).forEach { field ->
                field.set(data, when (field.type) {
                    String::class.java -> input.readUTF()
                    Int::class.javaPrimitiveType -> input.readInt()
                    ByteArray::class.java -> ByteArray(input.readInt()).also { input.readFully(it) }
                    // Any HashMap field is filled as HashMap<String, String>, whatever type
                    // arguments it declares.
                    HashMap::class.java -> HashMap<String, String>().also { map ->
                        repeat(input.readInt()) { map[input.readUTF()] = input.readUTF() }
                    }
                    else -> throw IOException("unsupported field ${field.name}")
                })
            }
            return Pair(version, data)
        }
    }

    /**
     * Static fields are left out, so constants are never written. Each field is made accessible so
     * that private fields can be read and set.
     */
    private fun fields(clazz: Class<*>): List<Field> {
        return clazz.declaredFields
            .filter { !Modifier.isStatic(it.modifiers) }
            .sortedBy { it.name }
            .onEach { it.isAccessible = true }
    }
}
