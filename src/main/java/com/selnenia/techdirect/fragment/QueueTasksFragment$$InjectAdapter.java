/*
 * Dagger binding that creates QueueTasksFragment objects and injects their Gson field. attach
 * looks up the Gson binding and the BaseListFragment members binding, and it must run before get
 * or injectMembers use them. get builds the fragment with its no-argument constructor and calls
 * injectMembers. injectMembers sets gson and then lets the superclass binding fill the inherited
 * fields.
 */
package com.selnenia.techdirect.fragment;

import com.selnenia.techdirect.fragment.base.BaseListFragment;
import com.google.gson.Gson;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class QueueTasksFragment$$InjectAdapter extends Binding<QueueTasksFragment> implements Provider<QueueTasksFragment>, MembersInjector<QueueTasksFragment> {
    private Binding<Gson> gson;
    private Binding<BaseListFragment> supertype;

    public QueueTasksFragment$$InjectAdapter() {
        super("com.selnenia.techdirect.fragment.QueueTasksFragment", "members/com.selnenia.techdirect.fragment.QueueTasksFragment", false, QueueTasksFragment.class);
    }

    @Override
    public void attach(Linker linker) {
        gson = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", QueueTasksFragment.class, getClass().getClassLoader());
        supertype = (Binding<BaseListFragment>) linker.requestBinding("members/com.selnenia.techdirect.fragment.base.BaseListFragment", QueueTasksFragment.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Only the members set is filled, since building the fragment itself needs no injected
        // arguments.
        injectMembersBindings.add(gson);
        injectMembersBindings.add(supertype);
    }

    @Override
    public QueueTasksFragment get() {
        QueueTasksFragment result = new QueueTasksFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(QueueTasksFragment object) {
        object.gson = gson.get();
        supertype.injectMembers(object);
    }
}
