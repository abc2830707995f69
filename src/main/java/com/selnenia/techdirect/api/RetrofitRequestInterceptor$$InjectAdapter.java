/*
 * Lets Dagger build a RetrofitRequestInterceptor by constructor injection. attach looks up the
 * bindings for the application object and the TokenProvider, getDependencies reports them to the
 * graph, and get passes their current instances to the constructor. attach must run before get,
 * because both binding fields stay null until it does.
 */
package com.selnenia.techdirect.api;

import com.selnenia.techdirect.DellApplication;
import com.selnenia.techdirect.account.TokenProvider;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A code-gen'd adapter for {@link com.selnenia.techdirect.api.RetrofitRequestInterceptor}.
 */
public final class RetrofitRequestInterceptor$$InjectAdapter
        extends Binding<RetrofitRequestInterceptor> implements Provider<RetrofitRequestInterceptor> {
    private Binding<DellApplication> application;
    private Binding<TokenProvider> tokenProvider;

    public RetrofitRequestInterceptor$$InjectAdapter() {
        // Uses the class name as both the provide key and the members key; the false flag makes
        // the binding non-singleton, so each get builds a new interceptor.
        super("com.selnenia.techdirect.api.RetrofitRequestInterceptor", "members/com.selnenia.techdirect.api.RetrofitRequestInterceptor", false, RetrofitRequestInterceptor.class);
    }
    @Override
    public void attach(Linker linker) {
        application = (Binding<DellApplication>) linker.requestBinding("com.selnenia.techdirect.DellApplication", RetrofitRequestInterceptor.class, getClass().getClassLoader());
        tokenProvider = (Binding<TokenProvider>) linker.requestBinding("com.selnenia.techdirect.account.TokenProvider", RetrofitRequestInterceptor.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(application);
        getBindings.add(tokenProvider);
    }

    @Override
    public RetrofitRequestInterceptor get() {
        RetrofitRequestInterceptor result = new RetrofitRequestInterceptor(application.get(), tokenProvider.get());
        return result;
    }

}
