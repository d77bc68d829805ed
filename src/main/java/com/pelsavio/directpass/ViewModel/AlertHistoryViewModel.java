package com.pelsavio.directpass.ViewModel;

import androidx.lifecycle.ViewModel;

import com.pelsavio.directpass.repository.darkwebmonitor.AlertHistoryRepository;
import com.pelsavio.directpass.repository.darkwebmonitor.MonitorDataRepository;

/**
 * Activity-scoped state of the list screens' alert button: the alert history and, with the
 * monitoring feature on, the monitored items it refers to.
 */
public class AlertHistoryViewModel extends ViewModel {
    private AlertHistoryRepository mAlertHistoryRepository;
    private MonitorDataRepository mMonitorRepository;

    public void setAlertHistoryRepository(AlertHistoryRepository repository) {
        mAlertHistoryRepository = repository;
    }

    public void setMonitorRepository(MonitorDataRepository repository) {
        mMonitorRepository = repository;
    }
}
