/*
 * Carries an InvokePath through an ordered list of IInvokeInterceptor. Each interceptor gets an
 * Invocation holding its own position, and calls process to pass a possibly rewritten path to the
 * next one.
 */
package com.landaren.combo.base

class Invocation(val invokePath: InvokePath, private val interceptors: List<IInvokeInterceptor>, private val index: Int) {

    fun process(newInvokePath: InvokePath) {
        if (index + 1 < interceptors.size) {
            interceptors[index + 1].intercept(Invocation(newInvokePath, interceptors, index + 1))
        }
    }

    fun directProcess(newInvokePath: InvokePath) {
        // Jumps straight to the last interceptor, but gives it index 0. If that interceptor then
        // calls process, the chain restarts at interceptors[1]. An empty list makes last() throw.
        interceptors.last().intercept(Invocation(newInvokePath, interceptors, 0))
    }

    fun newInvokePath(
        moduleName: String? = null,
        methodName: String? = null,
        params: String? = null,
        index: Int? = null
    ): InvokePath {
        return InvokePath(
            moduleName = moduleName ?: this.invokePath.moduleName,
            methodName = methodName ?: this.invokePath.methodName,
            params = params ?: this.invokePath.params,
            index = index ?: this.invokePath.index
        )
    }
}
