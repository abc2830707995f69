/*
 * Binds PartInfoDialog into a dagger object graph. attach resolves the bindings for APIService and
 * for BaseDialogFragment's members, and getDependencies reports both to the linker. get builds a
 * new dialog and fills its fields through injectMembers. attach must run before get or
 * injectMembers, because both bindings stay null until then.
 */
package com.selnenia.techdirect.fragment;

import com.selnenia.techdirect.api.APIService;
import com.selnenia.techdirect.fragment.base.BaseDialogFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A class that injects members into PartInfoDialog.
 */
public final class PartInfoDialog$$InjectAdapter extends Binding<PartInfoDialog> implements Provider<PartInfoDialog>, MembersInjector<PartInfoDialog> {
  private Binding<APIService> apiService;
  private Binding<BaseDialogFragment> supertype;

  public PartInfoDialog$$InjectAdapter() {
    // The false flag marks this binding as not a singleton, so each get call returns a new dialog.
    super("com.selnenia.techdirect.fragment.PartInfoDialog", "members/com.selnenia.techdirect.fragment.PartInfoDialog", false, PartInfoDialog.class);
  }

  @Override
  public void attach(Linker linker) {
    apiService = (Binding<APIService>) linker.requestBinding("com.selnenia.techdirect.api.APIService", PartInfoDialog.class, getClass().getClassLoader());
    // Requests the members binding of the superclass, so the fields BaseDialogFragment injects are
    // filled as well.
    supertype = (Binding<BaseDialogFragment>) linker.requestBinding("members/com.selnenia.techdirect.fragment.base.BaseDialogFragment", PartInfoDialog.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both go only into the members set, because construction uses the plain no-argument
    // constructor.
    injectMembersBindings.add(apiService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public PartInfoDialog get() {
    PartInfoDialog result = new PartInfoDialog();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PartInfoDialog object) {
    object.apiService = apiService.get();
    // Fills this class's own field first, then hands the same object to the superclass binding for
    // the inherited fields.
    supertype.injectMembers(object);
  }

}
