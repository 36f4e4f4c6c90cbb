/*
 * Empty open handlers, one for each result of a file write; a subclass overrides only the results
 * it needs, and the rest do nothing.
 */
package studio.cyrono.framework666.simple

abstract class FileSafeWriteCallback {
    /**
     * 成功结束了
     */
    open fun success(){}

    /**
     * 文件无法读写
     */
    open fun fileCannotWrite(){}

    /**
     * 文件存放目录存在且不是目录
     */
    open fun pathIsNotDirectory(path:String){}

    open fun pathDirCreateFailed(path:String){}

    /**
     * 参数是还需要的空间，以字节为单位
     */
    open fun spaceNotEnough(alsoNeedSize: Long){}

    /**
     * 未知错误
     */
    open fun unexpectedError(){}

}
