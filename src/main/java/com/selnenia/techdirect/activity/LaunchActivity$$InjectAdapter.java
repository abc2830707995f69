/*
 * Builds LaunchActivity and fills its token-provider field for Dagger. The framework calls attach
 * first to resolve the TokenProvider binding by key, then getDependencies to report it as a
 * members dependency. Both get and injectMembers rely on that binding already being resolved.
 */
package com.selnenia.techdirect.activity;

import com.selnenia.techdirect.account.TokenProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A class implementing the Dagger injection
 * of the dependency LaunchActivity
 */
public final class LaunchActivity$$InjectAdapter extends Binding<LaunchActivity> implements Provider<LaunchActivity>, MembersInjector<LaunchActivity> {
    private Binding<TokenProvider> tokenProvider;

    public LaunchActivity$$InjectAdapter() {
        // The provide key is the class name and the members key adds the members/ prefix; false
        // marks the binding as not a singleton.
        super("com.selnenia.techdirect.activity.LaunchActivity", "members/com.selnenia.techdirect.activity.LaunchActivity", false, LaunchActivity.class);
    }

    @Override
    public void attach(Linker linker) {
        tokenProvider = (Binding<TokenProvider>) linker.requestBinding("com.selnenia.techdirect.account.TokenProvider", LaunchActivity.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(tokenProvider);
    }

    @Override
    public LaunchActivity get() {
        LaunchActivity result = new LaunchActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(LaunchActivity object) {
        object.tokenProvider = tokenProvider.get();
    }
}
