/*
 * Declares two operations, each taking a DataXOffice; the @Throws lists let Java callers see the
 * checked exceptions implementations may raise.
 */
package studio.cyrono.framework666.interfaces

import studio.cyrono.framework666.DataXOffice
import java.io.IOException
import java.lang.reflect.InvocationTargetException

interface DataX {
    @Throws(
        IOException::class,
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    fun applyFromOffice(office: DataXOffice)

    /**
     * Only applyFromOffice declares the reflection-related exceptions; this one is limited to IO
     * and access errors.
     */
    @Throws(IOException::class, IllegalAccessException::class)
    fun putToOffice(office: DataXOffice)
}
