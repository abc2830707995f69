/*
 * Builds LoginActivity and fills its APIService and Gson fields. attach resolves both bindings by
 * key, and getDependencies reports them as members dependencies. get creates the activity with its
 * no-argument constructor and then calls injectMembers, which reads each binding's current
 * instance.
 */
package com.selnenia.techdirect.activity;

import com.selnenia.techdirect.api.APIService;
import com.google.gson.Gson;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A class responsible for providing a dependency injection
 * for LoginActivity
 */
public final class LoginActivity$$InjectAdapter extends Binding<LoginActivity> implements Provider<LoginActivity>, MembersInjector<LoginActivity> {
    private Binding<APIService> apiService;
    private Binding<Gson>      gson;

    public LoginActivity$$InjectAdapter() {
        // The second key carries the members/ prefix used for field-only injection; false marks
        // the binding as not a singleton.
        super("com.selnenia.techdirect.activity.LoginActivity", "members/com.selnenia.techdirect.activity.LoginActivity", false, LoginActivity.class);
    }

    @Override
    public void attach(Linker linker) {
        apiService =
        (Binding<APIService>) linker.requestBinding("com.selnenia.techdirect.api.APIService", LoginActivity.class, getClass().getClassLoader());
        gson = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", LoginActivity.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(apiService);
        injectMembersBindings.add(gson);
    }

    @Override
    public LoginActivity get() {
        LoginActivity result = new LoginActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(LoginActivity object) {
        // Both fields are assigned on every call, so each injection takes whatever instance the
        // resolved bindings hand out.
        object.apiService = apiService.get();
        object.gson = gson.get();
    }
}
